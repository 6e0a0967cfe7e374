// Stand-in for the host (DataFixerUpper): holds only what the mod calls.
package com.mojang.serialization;

/** A value's data form; the stand-in's codecs are plain factories (see Structure.SettingsCodec), no DynamicOps. */
public interface Codec<A> {
}
