package com.bea.workshop.controls.core.publish;

/**
 * A failure of the controls assembly, wrapping its cause.
 */
public class AssemblyException extends Exception {

    private static final long serialVersionUID = 1L;

    public AssemblyException(Throwable cause) {
        super(cause);
    }
}
