/*
 * Checked exception exportBackup throws when no booklets are stored to export.
 */
package cn.elrario.bambooslip.exception;

public class EmptyBookletException extends Exception {

}
