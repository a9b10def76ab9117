/*
 * Checked exception restoreBackup throws when the backup file is missing or unreadable.
 */
package cn.elrario.bambooslip.exception;

public class RecoveryException extends Exception {

    @Override
    public String toString() {
        return "This is a mistake of recovery!";
    }


}
