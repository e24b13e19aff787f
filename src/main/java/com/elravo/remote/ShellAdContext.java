package com.elravo.remote;

/**
 * The ad context as the host shell and its plugins see it.
 */
public abstract class ShellAdContext {
}
