package com.xk72.charles.tools;

/**
 * Holds no members.
 */
final class MapToolHolder {
}
