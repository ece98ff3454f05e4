package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * Two values encoded one after the other (WASM only). The pair is its own value, so a pair
 * decoded as an array element can be read back through getValue().
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public class Pair<F extends Type, S extends Type> implements Type<Pair<F, S>> {

    private final F first;

    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public Pair<F, S> getValue() {
        // Returning this is what lets getPairDynamicArray cast each element's getValue() to Pair.
        return this;
    }
}
