package com.bea.workshop.controls.core.apt;

/* Exception thrown when no runtime exists in the project in question */
public class NoRuntimeException extends Exception {
}
