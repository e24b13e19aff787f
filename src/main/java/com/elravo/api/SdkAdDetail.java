package com.elravo.api;

/**
 * The details an ADN gives with a splash ad; kept in the product under 1033.
 */
public class SdkAdDetail {
}
