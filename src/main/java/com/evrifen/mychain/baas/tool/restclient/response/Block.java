/*
 * Holds one block as a header from this package and a body from the SDK, with value-based equals,
 * hashCode and toString built from those two fields.
 */
package com.evrifen.mychain.baas.tool.restclient.response;

import com.alipay.mychain.sdk.domain.block.BlockBody;

/**
 * 对齐sdk中的block结构
 *
 */
public class Block {

    /**
     * This is this package's BlockHeader, not the SDK's, and the unqualified BlockHeader in the
     * accessors resolves to the same type.
     */
    private com.evrifen.mychain.baas.tool.restclient.response.BlockHeader blockHeader;

    private BlockBody blockBody;

    public BlockHeader getBlockHeader() {
        return blockHeader;
    }

    public BlockBody getBlockBody() {
        return blockBody;
    }

    public void setBlockHeader(BlockHeader blockHeader) {
        this.blockHeader = blockHeader;
    }

    public void setBlockBody(BlockBody blockBody) {
        this.blockBody = blockBody;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Block))
            return false;
        Block other = (Block) o;
        // With canEqual, a subclass that overrides it can refuse equality, so equals stays
        // symmetric across the type hierarchy.
        if (!other.canEqual(this))
            return false;
        Object this$blockHeader = getBlockHeader(), other$blockHeader = other.getBlockHeader();
        if ((this$blockHeader == null) ? (other$blockHeader != null) : !this$blockHeader.equals(other$blockHeader))
            return false;
        Object this$blockBody = getBlockBody(), other$blockBody = other.getBlockBody();
        return !((this$blockBody == null) ? (other$blockBody != null) : !this$blockBody.equals(other$blockBody));
    }

    protected boolean canEqual(Object other) {
        return other instanceof Block;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $blockHeader = getBlockHeader();
        // A null field counts as 43. With both fields null the result is (1*59+43)*59+43 = 6061.
        result = result * PRIME + (($blockHeader == null) ? 43 : $blockHeader.hashCode());
        Object $blockBody = getBlockBody();
        return result * PRIME + (($blockBody == null) ? 43 : $blockBody.hashCode());
    }

    @Override
    public String toString() {
        return "Block(blockHeader=" + getBlockHeader() + ", blockBody=" + getBlockBody() + ")";
    }
}
