/*
 * Checked exception exportBackup throws when writing fails; toString gives a fixed message.
 */
package cn.elrario.bambooslip.exception;

public class PermissionException extends Exception {

    @Override
    public String toString() {
        return "Have not permission of write or read to storage!";
    }
}
