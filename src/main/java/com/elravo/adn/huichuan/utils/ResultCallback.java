package com.elravo.adn.huichuan.utils;

public interface ResultCallback<T> {

    /**
     * data is passed on both outcomes; PreloadUtil sends its failure list either way.
     */
    void onResult(boolean success, T data);
}
