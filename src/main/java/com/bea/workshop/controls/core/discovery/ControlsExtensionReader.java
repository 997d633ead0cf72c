/*
 * Reads Eclipse extension-registry contributions into the controls discovery model. One extension
 * point supplies regular-expression patterns for excluded classes. The other supplies control
 * declarations, each turned into a ControlStructure keyed by interface type. Both public methods
 * add into a collection the caller owns and read the registry again on every call, so nothing is
 * cached here. Building a control reads its attributes, resolves its icon to an absolute file path
 * through the contributing bundle, and loads an optional insertion delegate class from that
 * bundle. Bad numbers, icons that cannot be resolved and bad delegate classes are logged and leave
 * that property null instead of stopping the read.
 */
package com.bea.workshop.controls.core.discovery;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.ControlsCorePlugin;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlInsertionDelegate;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ControlsExtensionReader {
    public static final String CONTROLS_EXTENSION_POINT = "com.bea.workshop.controls.core.controls"; //$NON-NLS-1$
    public static final String EXCLUDED_CONTROLS_EXTENSION_POINT = "com.bea.workshop.controls.core.excludedControls"; //$NON-NLS-1$

    /**
     * Only static methods are offered; the private constructor stops instances being made.
     */
    private ControlsExtensionReader() {
        // Nothing.
    }

    /**
     * Only "classes" elements are used, and other element names are skipped. A missing or
     * malformed "pattern" attribute makes Pattern.compile throw, and nothing here catches that, so
     * the exception reaches the caller and any later elements are not read.
     */
    public static void addExcludedClassPatternsTo(Collection<Pattern> result) {
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        for (IConfigurationElement element : registry.getConfigurationElementsFor(EXCLUDED_CONTROLS_EXTENSION_POINT)) {
            final String name = element.getName();
            if (name.equals("classes")) {
                final Pattern pattern = createClassPattern(element);
                result.add(pattern);
            }
        }
    }

    /**
     * Only "control" elements are considered. Those without a "class" attribute come back null
     * from createControl and are dropped without touching the map.
     */
    public static void addControlsTo(Map<String, ControlStructure> result) {
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        for (IConfigurationElement element : registry.getConfigurationElementsFor(CONTROLS_EXTENSION_POINT)) {
            final String name = element.getName();
            if (name.equals("control")) {
                final ControlStructure control = createControl(element);
                if (control != null) {
                    final String type = control.getInterfaceType();
                    // A later contribution of the same control replaces the earlier one.
                    result.put(type, control);
                }
            }
        }
    }

    private static Pattern createClassPattern(IConfigurationElement element) {
        final String patternString = element.getAttribute("pattern");
        return Pattern.compile(patternString);
    }

    /**
     * Returns null only when the "class" attribute is missing. For a control extension no
     * implementation class is resolved and implType stays null. Otherwise an explicit "implClass"
     * wins, falling back to the interface name plus "Impl", so "a.b.Timer" gives "a.b.TimerImpl".
     */
    private static ControlStructure createControl(IConfigurationElement element) {
        final String interfaceType = element.getAttribute("class");
        final String id = element.getAttribute("id");
        if (interfaceType == null) {
            LoggingService.logInfo(ControlsCorePlugin.getDefault(), "Not adding contributed control with no interface class: " + id);
            return null;
        }

        // Boolean.valueOf gives false for a missing attribute or any text other than "true" in any
        // case, so extension status must be opted into explicitly.
        final boolean isControlExtension = Boolean.valueOf(element.getAttribute("isControlExtension"));
        String implType = null;
        if (!isControlExtension) {
            // See if an impl type was explicitly specified.
            implType = element.getAttribute("implClass");
            if (implType == null) {
                implType = FileAnalyzerUtil.getDefaultImplClassName(interfaceType);
            }
        }

        final ControlStructure result = new ControlStructure(id, IControl.ControlOrigin.PLUGIN, null, interfaceType, implType);

        final IConfigurationElement[] descriptions = element.getChildren("description");
        // Only the first description child is used, and any others are ignored.
        if (descriptions.length > 0) {
            result.setDescription(descriptions[0].getValue());
        }
        result.setGroup(element.getAttribute("groupName"));
        // parseInteger turns an absent or unparseable value into null, so each priority may be
        // null.
        result.setGroupPriority(parseInteger(element.getAttribute("groupPriority")));
        String iconPath = null;
        // The icon path is relative to the contributing bundle, and the extension's namespace
        // names that bundle.
        final String bundleId = element.getDeclaringExtension().getNamespace();
        final String relIconPath = element.getAttribute("icon");
        if (relIconPath != null) {
            // getEntry returns null when the bundle has no such entry, and the icon path then
            // stays null.
            final URL relIconURL = Platform.getBundle(bundleId).getEntry(relIconPath);
            if (relIconURL != null) {
                try {
                    // asLocalURL turns the bundle URL into a local file URL so that its path can
                    // be used as a File. Any failure is logged, and the icon is left null.
                    final URL iconURL = Platform.asLocalURL(relIconURL);
                    final File iconFile = new File(iconURL.getPath());
                    iconPath = iconFile.getAbsolutePath();
                } catch (Exception e) {
                    ControlsCorePlugin.log(e);
                }
            }
        }
        result.setIconPath(iconPath);
        result.setInsertionDelegateClass(getControlInsertionDelegateClass(element));
        result.setExtensible(Boolean.valueOf(element.getAttribute("isExtensible")));
        result.setControlExtension(isControlExtension);
        result.setIncludeInPalette(Boolean.valueOf(element.getAttribute("includeInPalette")));
        result.setLabel(element.getAttribute("label"));
        result.setPalettePriority(parseInteger(element.getAttribute("palettePriority")));
        result.setPriority(parseInteger(element.getAttribute("priority")));

        return result;
    }


    /**
     * Loads the delegate from the contributing bundle. Returns null when the attribute is absent,
     * the class cannot be loaded or it does not implement IControlInsertionDelegate.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends IControlInsertionDelegate> getControlInsertionDelegateClass(IConfigurationElement element) {
        assert element != null : "Element was null.";

        final String delegateClassName = element.getAttribute("insertionDelegateClass");

        if (delegateClassName == null)
            return null;

        // The class is loaded through the contributing bundle so that classes private to that
        // plug-in resolve.
        final Bundle bundle = Platform.getBundle(element.getNamespace());
        assert bundle != null;

        try {
            final Class delegateClass = bundle.loadClass(delegateClassName);
            if (delegateClass == null) {
                LoggingService.logError(ControlsCorePlugin.getDefault(),
                        "Could not load control insertion delegate class: " + delegateClassName);
                return null;
            }

            if (!IControlInsertionDelegate.class.isAssignableFrom(delegateClass)) {
                LoggingService
                        .logError(ControlsCorePlugin.getDefault(),
                                "Control insertion delegate class does not implement IControlInsertionDelegate: "
                                        + delegateClassName);
                return null;
            }

            return delegateClass;
        } catch (ClassNotFoundException cnfe) {
            LoggingService.logException(ControlsCorePlugin.getDefault(), cnfe);
            // With assertions enabled a missing class fails at once after being logged. Without
            // them, null is returned.
            assert false : "Got a ClassNotFoundException for: " + delegateClassName;
            return null;
        }
    }

    /**
     * Returns the parsed value, or null when the string is null or is not a decimal integer. For
     * example "10" gives 10, while "ten" is logged and gives null.
     */
    private static Integer parseInteger(String string) {
        if (string != null) {
            try {
                return Integer.valueOf(string);
            } catch (NumberFormatException e) {
                ControlsCorePlugin.log(e);
            }
        }
        return null;
    }


}
