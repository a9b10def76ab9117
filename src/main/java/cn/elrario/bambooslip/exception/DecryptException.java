/*
 * Checked exception restoreBackup throws when decrypting a backup returns null.
 */
package cn.elrario.bambooslip.exception;

public class DecryptException extends Exception {

}
