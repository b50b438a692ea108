package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * The alias sets the element name in the saved configuration; renaming it would break reading
 * existing settings.
 */
@XStreamAlias("blacklist")
public class BlacklistTool$BlacklistConfiguration extends SelectedHostsToolConfiguration {
}
