/*
 * Checked exception restoreBackup throws when a decrypted record fails to parse.
 */
package cn.elrario.bambooslip.exception;

public class BookletFormatException extends Exception {

}
