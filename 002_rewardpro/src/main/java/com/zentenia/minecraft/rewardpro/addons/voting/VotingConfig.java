package com.zentenia.minecraft.rewardpro.addons.voting;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

public class VotingConfig {

    public static boolean enabled = false;

    private static boolean licenseChecked = false;
    public static final String missingLicenseMessage = RewardPro.prefixConsole + "§cCan't locate the RewardProVoting Addon! |<>| §7This is a premium addon for RewardPro, you could buy it on §8https://shop.example/rewardpro-voting";

    /**
     * Returns the flag set from config.yml. If the RewardPROVoting plugin is not enabled, the
     * warnings are logged and enabled is forced to false. After that, later calls skip the plugin
     * check and keep refusing, also when a reload sets the flag again.
     */
    public static boolean isVotingEnabled() {
        //Check if the voting addon plugin is present and enabled
        if (!licenseChecked) {
            if (!RewardPro.instance.getServer().getPluginManager().isPluginEnabled("RewardPROVoting")) {
                RewardPro.instance.getLogger().warning("You have enabled the VotingAddon, but RewardPro couldn't find a valid license!");
                RewardPro.instance.getLogger().warning("To use voting features, please buy this addon on SpigotMC: https://plugins.example/authors/rewardpro/");
                RewardPro.instance.getLogger().warning("Every purchase supports the development process of RewardPro :-)");
                enabled = false;
                licenseChecked = true;
            }

        }

        return enabled && !licenseChecked;
    }
}
