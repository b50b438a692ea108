/*
 * Base of the viewers that decode protobuf bodies. accepts matches Content-Types such as
 * application/x-protobuf or application/google-protobuf on a transaction that has a body. parse
 * takes the descriptor source, message type and delimited flag first from the Content-Type
 * parameters. A configured mapping that names a descriptor then overrides all three. With both a
 * descriptor and a type, it opens the descriptor through the resource cache, finds the type and
 * decodes the body; otherwise it wraps the raw bytes. Subclasses render either result in
 * createView.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.ContentTypeConfigurableViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.protobuf.ResourceCache;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the protobuf viewers: reads the body with the descriptor and message type that the
 * viewer mapping, or else the Content-Type's desc and messageType parameters, name; without them
 * the body is shown raw.
 */
public abstract class AbstractProtobufViewer extends AbstractScrollPaneTransactionViewer implements ContentTypeConfigurableViewer {
    /**
     * Set through setContentTypeConfig; while null, only the header parameters are used.
     */
    private ViewerContentTypeConfig contentTypeConfig;

    @Override
    public TransactionViewer.ViewerContentType getViewerContentType() {
        return TransactionViewer.ViewerContentType.PROTOBUF;
    }

    @Override
    public void setContentTypeConfig(ViewerContentTypeConfig config) {
        contentTypeConfig = config;
    }

    @Override
    public boolean accepts(Transaction transaction, int index) {
        Fields headers = getHeaders(transaction, index);
        String type = headers != null ? headers.getField("Content-Type") : null;
        // The lower-cased type must begin with application/, optionally x- and google-, then
        // protobuf; the trailing .* allows parameters, so application/x-google-protobuf; desc=a
        // matches.
        return type != null && hasBody(transaction, index) && type.toLowerCase().matches("application/(x-)?(google-)?protobuf.*");
    }

    static String parameter(String contentType, String name) {
        // Finds the first ;name=value parameter, ignoring case, spaces and optional quotes, and
        // stops at a quote or semicolon; e.g. for application/x-protobuf; messageType="pkg.Msg"
        // and name messageType it returns pkg.Msg. A null content type or an absent parameter
        // gives null.
        Matcher m = Pattern.compile(";\\s*" + name + "\\s*=\\s*\"?([^\";]*)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
        return m.find() ? m.group(1).trim() : null;
    }

    @Override
    protected ScrollPaneContent parse(Transaction transaction, int index) {
        Fields headers = getHeaders(transaction, index);
        String contentType = headers != null ? headers.getField("Content-Type") : null;
        String descriptor = parameter(contentType, "desc");
        String messageType = parameter(contentType, "messageType");
        boolean delimited = "true".equalsIgnoreCase(parameter(contentType, "delimited"));
        // A mapping that names a descriptor replaces all three header values, so a null mapped
        // type or delimited flag also discards what the header gave.
        if (contentTypeConfig != null && contentTypeConfig.getProtobufDescriptor() != null) {
            descriptor = contentTypeConfig.getProtobufDescriptor();
            messageType = contentTypeConfig.getProtobufMessageType();
            delimited = Boolean.TRUE.equals(contentTypeConfig.isProtobufDelimited());
        }
        byte[] body = getBody(transaction, index);
        ProtobufContent content;
        if (descriptor != null && messageType != null) {
            ProtobufConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
            // With descriptor caching off the cache is passed a time-to-live of 0, otherwise the
            // configured heuristic TTL; try-with-resources closes the stream once the body is
            // read.
            try (InputStream in = ResourceCache.getInstance().open(descriptor, configuration.isCacheDescriptors() ? configuration.getHeuristicTTL() : 0)) {
                Descriptors.Descriptor type = ProtobufContent.loadDescriptor(in, messageType);
                content = ProtobufContent.read(type, delimited, body);
            } catch (IOException e) {
                // Failures to open the descriptor, find the type or parse the body all end here,
                // as an error view rather than a raw fallback.
                return createErrorResult(transaction, e);
            }
        } else {
            // Without both a descriptor and a message type, the body is kept undecoded under the
            // label Raw.
            content = ProtobufContent.raw("Raw", body);
        }
        return createView(content, transaction);
    }

    protected abstract ScrollPaneContent createView(ProtobufContent content, Transaction transaction);
}
