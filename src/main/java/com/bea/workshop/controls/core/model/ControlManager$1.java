/*
 * Declares an empty package-private class with no members.
 */
package com.bea.workshop.controls.core.model;

class ControlManager$1 {}
