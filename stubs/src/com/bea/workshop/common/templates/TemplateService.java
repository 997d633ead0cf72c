/* Stand-in for the maker's file template framework: finds a contributed file template by id and renders it with Velocity. */
package com.bea.workshop.common.templates;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogSystem;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * File templates are contributed to the extension point {@link #EXTENSION_POINT} as
 * &lt;template id="..." file="..."/&gt;, the file being a Velocity template in the contributing
 * bundle. A new-file wizard renders one with its beans as the template's variables.
 */
public final class TemplateService {

    public static final String EXTENSION_POINT = "com.bea.workshop.common.templates.fileTemplates";

    private TemplateService() {
    }

    /**
     * Renders the template with the given id; each entry of the context is a variable of the
     * template under its key.
     */
    public static String render(String templateId, Map<String, Object> context) throws CoreException {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            if (templateId.equals(element.getAttribute("id"))) {
                Bundle bundle = Platform.getBundle(element.getContributor().getName());
                URL url = bundle.getEntry(element.getAttribute("file"));
                try {
                    String template;
                    try (InputStream in = url.openStream()) {
                        template = new String(in.readAllBytes(), "UTF-8");
                    }
                    VelocityEngine engine = new VelocityEngine();
                    engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM, new NullLogSystem());
                    engine.init();
                    StringWriter out = new StringWriter();
                    engine.evaluate(new VelocityContext(new HashMap<String, Object>(context)), out, templateId, template);
                    return out.toString();
                } catch (Exception e) {
                    throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.common.templates",
                        "Cannot render the file template " + templateId, e));
                }
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.common.templates",
            "No file template " + templateId));
    }
}
