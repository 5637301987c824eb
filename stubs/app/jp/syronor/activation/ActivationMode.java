/*
 * Stand-in for the activation library's start modes.
 */
package jp.syronor.activation;

public enum ActivationMode {
	Auto
}
