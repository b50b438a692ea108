package com.xk72.charles.config;

import java.io.Serializable;

/**
 * A section of the settings that is saved with the whole configuration and can be exported on its own.
 */
public interface Configuration extends Serializable {
}
