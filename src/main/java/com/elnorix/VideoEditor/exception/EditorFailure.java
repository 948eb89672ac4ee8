/*
 * Checked exception, so callers must catch or declare it; getMessage returns ex.
 */
package com.elnorix.VideoEditor.exception;

//editor exception.
public class EditorFailure extends Exception
{
    public EditorFailure(String ex)
    {
        super(ex);
    }
}
