/*
 * Writes two DicomMessageUploadResult objects through Java serialization, one holding a
 * DicomFileWrapper and one holding only an error message, and checks that each keeps its field
 * when read back.
 */
package com.elsarex.qie.web.persistable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

public class DicomMessageUploadResultTest {

    @Test
    public void aResultWithItsFileOrItsErrorSurvivesSerialization() throws Exception {
        DicomMessageUploadResult uploaded = new DicomMessageUploadResult();
        uploaded.setDicomFileWrapper(new DicomFileWrapper());
        DicomMessageUploadResult failed = new DicomMessageUploadResult();
        failed.setErrorMessage("not a DICOM file");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(uploaded);
            // Both objects share one stream, so they have to be read back in the order they were
            // written.
            out.writeObject(failed);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // Only non-null is checked, because the wrapper has no fields to compare.
            assertNotNull(((DicomMessageUploadResult) in.readObject()).getDicomFileWrapper());
            assertEquals("not a DICOM file", ((DicomMessageUploadResult) in.readObject()).getErrorMessage());
        }
    }
}
