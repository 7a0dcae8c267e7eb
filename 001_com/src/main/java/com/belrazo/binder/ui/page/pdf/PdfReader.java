package com.belrazo.binder.ui.page.pdf;

/**
 * Opens a PDF file, with its password where it has one.
 */
public interface PdfReader {

    /** the file opened */
    int RESULT_OK = 0;
    /** the file needs a password and the one given does not open it */
    int RESULT_BAD_PASSWORD = 1;
    /** the file could not be read */
    int RESULT_IO_ERROR = 2;

    /**
     * @return RESULT_OK, RESULT_BAD_PASSWORD or RESULT_IO_ERROR
     */
    int open(String path, String password);

    int getPageCount();

    void close();
}
