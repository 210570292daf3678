/*
 * Serializable holder pairing an uploaded DICOM file wrapper with an error message; both start
 * null and are set independently, so one being set implies nothing about the other.
 */
package com.elsarex.qie.web.persistable;

import java.io.Serializable;

public class DicomMessageUploadResult implements Serializable {
    private DicomFileWrapper dicomFileWrapper;

    private String errorMessage;

    public DicomFileWrapper getDicomFileWrapper() {
        return dicomFileWrapper;
    }

    public void setDicomFileWrapper(DicomFileWrapper dicomFileWrapper) {
        this.dicomFileWrapper = dicomFileWrapper;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
