/*
 * Checks how Authorization values and challenge values are parsed into typed objects and formatted
 * back. The static helpers are tried on Basic credentials, on Digest parameter lists with quoted
 * and escaped values, on schemes that have no parser, and on malformed input.
 */
package com.xk72.charles.gui.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.lib.AuthorizationUtils;
import com.xk72.proxy.http.HttpFields;

import java.text.ParseException;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransactionViewerTabsTest {

    @Test
    void basicAuthorizationParsedAndFormatted() throws Exception {
        HttpFields fields = HttpFields.parse("GET / HTTP/1.1\nAuthorization: Basic dXNlcjpwYTpzcw==");
        // The HttpFields overload finds the Authorization field in a parsed header; when the
        // header has none it returns null, as the last assertion checks.
        AuthorizationUtils.BasicAuthorization basic = (AuthorizationUtils.BasicAuthorization) TransactionViewerTabs.parseAuthorization(fields);
        assertEquals("user", basic.getUserId());
        // The decoded credentials hold two colons; only the first one separates the user from the
        // password, so the second stays in the password.
        assertEquals("pa:ss", basic.getPassword());
        // Formatting encodes the pair again and gives back the exact original field value.
        assertEquals("Basic dXNlcjpwYTpzcw==", TransactionViewerTabs.formatAuthorization(basic));
        assertNull(TransactionViewerTabs.parseAuthorization(HttpFields.parse("GET / HTTP/1.1\nHost: a")));
    }

    @Test
    void digestParametersParsedWithQuotedValues() throws Exception {
        AuthorizationUtils.GenericAuthorization digest = (AuthorizationUtils.GenericAuthorization) TransactionViewerTabs
                .parseAuthorization("Digest username=\"Mufasa\", realm=\"a \\\"b\\\", c\", nc=00000001");
        List<AuthorizationUtils.NameValue> parameters = digest.getParameters();
        assertEquals(3, parameters.size());
        // Index 1 is realm: the backslash escapes are removed, and the comma inside the quotes
        // does not split the parameter.
        assertEquals("a \"b\", c", parameters.get(1).getValue());
        assertEquals("00000001", parameters.get(2).getValue());
        // On formatting, each value here is written quoted, including nc, which was unquoted in
        // the input, and the inner quotes are escaped again.
        assertEquals("Digest username=\"Mufasa\", realm=\"a \\\"b\\\", c\", nc=\"00000001\"", TransactionViewerTabs.formatAuthorization(digest));
    }

    @Test
    void unparseableSchemesAndChallenges() throws Exception {
        // An unknown scheme is not an error and yields an UnsupportedAuthorization, while a known
        // scheme with no credentials throws ParseException.
        assertTrue(TransactionViewerTabs.parseAuthorization("Bearer abc.def==") instanceof AuthorizationUtils.UnsupportedAuthorization);
        assertThrows(ParseException.class, () -> TransactionViewerTabs.parseAuthorization("Basic"));
        AuthorizationUtils.GenericChallenge challenge = (AuthorizationUtils.GenericChallenge) TransactionViewerTabs.parseChallenge("Basic realm=\"proxy\"");
        assertEquals("realm", challenge.getParameters().get(0).getName());
        // A challenge scheme with no parameter parser likewise maps to UnsupportedChallenge
        // instead of failing.
        assertTrue(TransactionViewerTabs.parseChallenge("NTLM") instanceof AuthorizationUtils.UnsupportedChallenge);
    }
}
