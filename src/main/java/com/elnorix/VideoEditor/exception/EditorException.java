/*
 * Checked exception whose only state is the message given to its constructor.
 */
package com.elnorix.VideoEditor.exception;

//editor custom exception.
public class EditorException extends Exception
{
    public EditorException(String ex)
    {
        super(ex);
    }

}
