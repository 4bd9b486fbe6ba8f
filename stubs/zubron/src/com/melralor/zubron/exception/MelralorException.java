// Stand-in for the missing outside library com.melralor.zubron (see README): the checked exception of its callbacks.
package com.melralor.zubron.exception;

public class MelralorException extends Exception {
}
