package com.xk72.charles.gui.transaction;

/**
 * Makes the Request and Response pages of a view frame.
 */
public interface ViewerFactory {

    ViewerPage getRequestPage();

    ViewerPage getResponsePage();

    /**
     * Chooses one row of tabs, or headers above body, for the pages.
     */
    void setCombineHeadersAndBody(boolean combine);

    void clear();
}
