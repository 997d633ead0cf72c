/*
 * Decides whether Java source carries a given annotation before its first type keyword by scanning
 * tokens. setInitializationData stores the name, and each describe overload reads the whole
 * content and walks the JDT scanner's tokens. An @ starts collecting a dotted name whose last
 * identifier is compared with that name. Parenthesized annotation arguments are skipped with a
 * depth counter. The first class, interface or enum keyword ends the scan: VALID if a match was
 * seen, otherwise INVALID, which is also the answer when no such keyword appears or the scanner
 * rejects the input.
 */
package com.bea.workshop.controls.core.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;

/**
 * Describes a Java source file as a control interface, extension or implementation: the file is
 * valid for the content type when the annotation named by the "annotation" parameter (simple or
 * qualified name, e.g. ControlInterface) is on its first type declaration.
 */
public class ControlContentDescriber implements ITextContentDescriber, IExecutableExtension {

    private String _annotation;

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        // describe calls equals on this value, so this must have run first with an "annotation"
        // entry in the map.
        _annotation = (String) ((Map) data).get("annotation"); //$NON-NLS-1$
    }

    public int describe(InputStream contents, IContentDescription description) throws IOException {
        // The bytes are decoded with the platform's default charset.
        return describe(new InputStreamReader(contents), description);
    }

    public int describe(Reader contents, IContentDescription description) throws IOException {
        StringBuilder source = new StringBuilder();
        char[] buffer = new char[4096];
        // The whole content is buffered, reading until read returns -1.
        for (int n = contents.read(buffer); n >= 0; n = contents.read(buffer)) {
            source.append(buffer, 0, n);
        }
        // Comments and whitespace are not returned as tokens, and source level 1.5 makes @ and
        // enum real tokens.
        IScanner scanner = ToolFactory.createScanner(false, false, false, "1.5"); //$NON-NLS-1$
        scanner.setSource(source.toString().toCharArray());
        boolean found = false;
        boolean inName = false;
        String lastName = null;
        int parens = 0;
        try {
            for (int token = scanner.getNextToken(); token != ITerminalSymbols.TokenNameEOF; token = scanner.getNextToken()) {
                // Annotation arguments are skipped, so a ".class" in them is not taken for a type.
                if (parens > 0) {
                    // Nested parentheses are counted, so in @A(x = f(1)) class the depth goes 1,
                    // 2, 1, 0 and scanning resumes at class.
                    if (token == ITerminalSymbols.TokenNameLPAREN) parens++;
                    if (token == ITerminalSymbols.TokenNameRPAREN) parens--;
                    continue;
                }
                // For @org.foo.ControlInterface public interface X, the identifiers and dots leave
                // lastName as ControlInterface, and the token public ends the name and triggers
                // the comparison.
                if (inName) {
                    if (token == ITerminalSymbols.TokenNameIdentifier) {
                        lastName = new String(scanner.getCurrentTokenSource());
                        continue;
                    }
                    if (token == ITerminalSymbols.TokenNameDOT) {
                        continue;
                    }
                    // The token that ends a name falls through to the switch, so the ( in @A(
                    // opens the argument skip and the interface keyword in @interface still ends
                    // the scan, with lastName null giving no match.
                    inName = false;
                    found |= _annotation.equals(lastName);
                }
                switch (token) {
                    case ITerminalSymbols.TokenNameAT:
                        inName = true;
                        lastName = null;
                        break;
                    case ITerminalSymbols.TokenNameLPAREN:
                        parens++;
                        break;
                    case ITerminalSymbols.TokenNameclass:
                    case ITerminalSymbols.TokenNameinterface:
                    case ITerminalSymbols.TokenNameenum:
                        // Only annotations before the first type keyword count; anything after it
                        // is never scanned.
                        return found ? VALID : INVALID;
                }
            }
        } catch (InvalidInputException e) {
            return INVALID;
        }
        // Input with no type keyword at all is not a control.
        return INVALID;
    }

    public QualifiedName[] getSupportedOptions() {
        // No options are supported, so the description is never filled in.
        return new QualifiedName[0];
    }
}
