package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.Rules;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/**
 * The ways the county hurts you, scaled by the county difficulty.
 */
public final class StoryDamage {
    private StoryDamage() {
    }

    /**
     * Hurt the player down to {@code leaveHealth}. On a one-life difficulty it kills instead; on Hard
     * the health left is halved. Creative and spectator players are left alone.
     */
    public static void maul(ServerPlayer player, ResourceKey<DamageType> type, float leaveHealth) {
        // Dead, creative and spectator players take no damage here.
        if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) {
            return;
        }
        CountyDifficulty difficulty = Rules.difficulty(player.f_8924_);
        // On a one-life difficulty the player is killed before any health calculation.
        if (difficulty.oneLife) {
            kill(player, type);
            return;
        }
        if (difficulty == CountyDifficulty.HARD) {
            // Halving has a floor of one health: 6 becomes 3, and 1 stays 1.
            leaveHealth = Math.max(1.0f, leaveHealth / 2.0f);
        }
        float amount = player.m_21223_() - leaveHealth;
        // A player already at or below the target is left as they are, so this never heals.
        if (amount <= 0.0f) {
            return;
        }
        Holder<DamageType> holder = player.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(type);
        // Clear the invulnerability window so the blow lands in full.
        player.f_19802_ = 0;
        player.m_6469_(new DamageSource(holder), amount);
        // Never leave the player below the promised health.
        if (player.m_21223_() < leaveHealth && player.m_6084_()) {
            player.m_21153_(leaveHealth);
        }
    }

    /**
     * Kill the player outright. If the fatal blow leaves them alive, health is set to zero and the
     * death is forced with the same source.
     */
    public static void kill(ServerPlayer player, ResourceKey<DamageType> type) {
        if (!player.m_6084_()) {
            return;
        }
        Holder<DamageType> holder = player.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(type);
        DamageSource source = new DamageSource(holder);
        // The largest float is used so that no reduction can leave a survivable amount.
        player.m_6469_(source, Float.MAX_VALUE);
        if (player.m_6084_()) {
            player.m_21153_(0.0f);
            player.m_6667_(source);
        }
    }
}
