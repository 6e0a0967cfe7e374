// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's text on both faces, and whether it is waxed against editing. */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    /** setText: true when it changed. */
    public boolean m_276956_(SignText text, boolean front) {
        SignText old = front ? frontText : backText;
        if (old == text) return false;
        if (front) frontText = text;
        else backText = text;
        // This only marks the block entity changed, while the game's sign also sends a block
        // update to clients here.
        m_6596_();
        return true;
    }

    /** setWaxed: true when it changed. */
    public boolean m_277031_(boolean waxed) {
        if (this.waxed == waxed) return false;
        this.waxed = waxed;
        // As with setText, no block update goes to clients.
        m_6596_();
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("front_text", frontText.save());
        tag.m_128365_("back_text", backText.save());
        tag.m_128379_("is_waxed", waxed);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("front_text")) frontText = SignText.load(tag.m_128469_("front_text"));
        if (tag.m_128441_("back_text")) backText = SignText.load(tag.m_128469_("back_text"));
        waxed = tag.m_128471_("is_waxed");
    }

    /** Clients get the text with the chunk. */
    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }
}
