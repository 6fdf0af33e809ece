/*
 * Sends the LOAD_FILE code, sequence number 1, the file name, an FS and the file length in
 * decimal, as one string. The nested InitialFileUploadData carries only that name and length.
 */
package ru.fenvavo.util.spirelib.command.standby.upload;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;

/**
 * Announces a file upload by name and total length. The terminal answers with a LOAD_FILE
 * message before any block is sent.
 */
public class InitialFileUploadCommand extends AbstractCommand {

    private final InitialFileUploadData data;

    public InitialFileUploadCommand(InitialFileUploadData data) {
        this.data = data;
    }

    @Override
    public void execute() throws IOException {
        // Example: master.cfg with 2048 bytes gives the LOAD_FILE code, then 1, master.cfg, FS,
        // 2048.
        writeData(SpireMessageType.LOAD_FILE.getCode() + 1 +
                data.getFileName() +
                SpireSpecialSymbolCode.FS.getCharCode() +
                data.getFileLength());
    }

    public static class InitialFileUploadData {

        private final String fileName;
        /**
         * Held as long, so lengths beyond the int range are still written in full.
         */
        private final long fileLength;

        public InitialFileUploadData(String fileName, long fileLength) {
            this.fileName = fileName;
            this.fileLength = fileLength;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileLength() {
            return fileLength;
        }
    }
}
