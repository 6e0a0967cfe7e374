// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded random number source backed by java.util.Random. */
public interface RandomSource {
    static RandomSource m_216327_() { return new Impl(new Random()); }
    static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); }

    int m_188503_(int bound);
    float m_188501_();
    double m_188500_();
    boolean m_188499_();
    long m_188505_();

    final class Impl implements RandomSource {
        private final Random random;
        Impl(Random random) { this.random = random; }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public long m_188505_() { return random.nextLong(); }
    }
}
