/*
 * Grants the story's advancements by id under the mod's namespace. award fans out to every member
 * of the player's story group through awardOne, which grants the root first and then the named
 * advancement. give completes whatever criteria remain. onCall turns one phone call into the
 * matching award.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.county.Phone;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/**
 * The story's advancements, by id under the mod's namespace.
 */
public final class Advancements {

	public static final String ROOT = "root";
	public static final String NOT_HIM = "not_him";
	public static final String NOT_LOST = "not_lost";
	public static final String POWER = "power";
	public static final String MIRROR = "mirror";
	public static final String LIVE = "live";
	public static final String BARN = "barn";
	public static final String CURFEW = "curfew";
	public static final String CEILING = "ceiling";
	public static final String BENSON = "benson";
	public static final String HELD_THE_DOOR = "held_the_door";
	public static final String SURVIVED = "survived";
	public static final String SURVIVED_HARD = "survived_hard";
	public static final String NIGHTMARE = "nightmare";
	public static final String TEN_NIGHTS = "ten_nights";
	public static final String MACHINE = "machine";

	private Advancements() {}

	/**
	 * Grant an advancement to every player in the group.
	 */
	public static void award(ServerPlayer player, String id) {
		for (final var member : StoryGroups.members(player)) awardOne(member, id);
	}

	/**
	 * Grant to one player only. The root is granted first, then the
	 * advancement itself.
	 */
	public static void awardOne(ServerPlayer player, String id) {
		// Without a server there is nowhere to look ids up, so the grant is skipped silently.
		if (player.f_8924_ == null) return;
		final var root = player.f_8924_.m_129889_().m_136041_(MulberryCounty.id(ROOT));
		// A lookup that finds nothing is skipped rather than failing, so an unknown id still
		// grants the root alone.
		if (root != null) give(player, root);
		final var advancement = player.f_8924_.m_129889_().m_136041_(MulberryCounty.id(id));
		if (advancement != null) give(player, advancement);
	}

	private static void give(ServerPlayer player, Advancement advancement) {
		// Only the criteria still remaining are awarded, so giving an already-complete advancement
		// changes nothing.
		final AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
		for (final String criterion : progress.m_8219_()) {
			player.m_8960_().m_135988_(advancement, criterion);
		}
	}

	public static void onCall(ServerPlayer player, Phone.Call call) {
		if (call == Phone.Call.CHRIS_REAL) award(player, NOT_HIM);
	}
}
