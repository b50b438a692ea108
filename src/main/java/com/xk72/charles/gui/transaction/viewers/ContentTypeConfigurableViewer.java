/*
 * Lets a viewer be handed the content-type mapping config it should apply.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;

public interface ContentTypeConfigurableViewer {

    void setContentTypeConfig(ViewerContentTypeConfig config);
}
