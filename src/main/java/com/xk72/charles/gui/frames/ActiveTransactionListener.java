package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyListener;

/**
 * A proxy listener that follows the transactions in progress.
 */
public interface ActiveTransactionListener extends ProxyListener {
}
