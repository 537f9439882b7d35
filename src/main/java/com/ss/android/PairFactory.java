package com.ss.android;

/**
 * Name-Value factory
 */
public interface PairFactory {

    /**
     * Create name-value pair
     *
     * @param  encode whether to encode
     * @return name-value pair
     */
    NameValuePair create(boolean encode);
}
