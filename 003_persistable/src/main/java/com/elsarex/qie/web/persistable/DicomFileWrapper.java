package com.elsarex.qie.web.persistable;

import java.io.Serializable;

/**
 * The DICOM file held by a {@link DicomMessageUploadResult}; Serializable because the result is.
 */
public class DicomFileWrapper implements Serializable {
}
