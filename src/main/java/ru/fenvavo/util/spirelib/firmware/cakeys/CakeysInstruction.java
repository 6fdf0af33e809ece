/*
 * Builds the text of cakeys.cfg from a CakeysDto. A header of fixed settings comes first, then one
 * section for each non-null public key with its checksum, exponent and modulus. KeyLengthUtil
 * splits the modulus into numbered chunks of the configured block size. Each create call replaces
 * the inherited builder, so the returned bytes hold only that call's output.
 */
package ru.fenvavo.util.spirelib.firmware.cakeys;

import ru.fenvavo.util.spirelib.firmware.Instruction;
import ru.fenvavo.util.spirelib.firmware.KeyLengthUtil;
import ru.fenvavo.util.spirelib.firmware.ServiceVarible;
import ru.fenvavo.util.spirelib.firmware.data.cakeys.CakeysDto;
import ru.fenvavo.util.spirelib.firmware.data.cakeys.PublicKey;

public class CakeysInstruction<T extends CakeysDto>  extends Instruction<T>{

    /**
     * Makes getName report this file name.
     */
    public CakeysInstruction(){
        fileName = "cakeys.cfg";
    }

    /**
     * Create the contents of cakeys.cfg with headers and keys
     * @param dto keys to write
     * @return file data or null if there is nothing to write
     */
    @Override
    public byte[] create(T dto){
        // A fresh builder keeps the text of an earlier create call out of this result.
        builder = new StringBuilder();

        // A null dto or a null or empty key list writes nothing, so getResultData returns null.
        if (dto != null && dto.getKeys() != null && dto.getKeys() != null && !dto.getKeys().isEmpty()){
            addHeader(dto);
            // The ENTER service value separates the header from the key sections.
            addEnter();
            addBody(dto);
        }

        return getResultData();
    }

    private void addHeader(CakeysDto dto){
        // The index header line carries no value and no equality sign.
        builder.append(CakeysVarible.CAK_INDEX.getHeader());
        builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

        builder.append(CakeysVarible.CAK_DEFAULT_KEY_ALGORITHM.getHeader());
        builder.append(ServiceVarible.EQUALITY.getServiceValue());
        builder.append(CakeysVarible.CAK_DEFAULT_KEY_ALGORITHM.getVarible());
        builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

        builder.append(CakeysVarible.CAK_DEFAULT_CHECK_SUM_ALGORITHM.getHeader());
        builder.append(ServiceVarible.EQUALITY.getServiceValue());
        builder.append(CakeysVarible.CAK_DEFAULT_CHECK_SUM_ALGORITHM.getVarible());
        builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

        // Size of each modulus chunk; the default is used when the dto gives none
        builder.append(CakeysVarible.CAK_MODULUS_CHUNK_SIZE.getHeader());
        builder.append(ServiceVarible.EQUALITY.getServiceValue());
        builder.append((dto != null && dto.getBlockSize() > 0) ? dto.getBlockSize() : CakeysVarible.CAK_MODULUS_CHUNK_SIZE.getVarible());
        builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

        builder.append(CakeysVarible.CAK_CRL_SERIALS_PER_BLOCK.getHeader());
        builder.append(ServiceVarible.EQUALITY.getServiceValue());
        builder.append(CakeysVarible.CAK_CRL_SERIALS_PER_BLOCK.getVarible());
        builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
    }

    private void addBody(CakeysDto dto){

        // Null entries in the key list produce no output at all.
        for (PublicKey key : dto.getKeys()){
            if (key != null) {
                // The section name joins the key's RID and index with an underscore.
                builder.append(CakeysVarible.CAK_HEADER.getHeader());
                builder.append(key.getRid());
                builder.append(ServiceVarible.UNDER_SCORE.getServiceValue());
                builder.append(key.getIndex());
                builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

                builder.append(CakeysVarible.CAK_CHECKSUM.getHeader());
                builder.append(ServiceVarible.EQUALITY.getServiceValue());
                builder.append(key.getCheckSum());
                builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

                builder.append(CakeysVarible.CAK_EXPONENT.getHeader());
                builder.append(ServiceVarible.EQUALITY.getServiceValue());
                builder.append(key.getExponent());
                builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

                builder.append(CakeysVarible.CAK_MODULUS_CHUNKS.getHeader());
                builder.append(ServiceVarible.EQUALITY.getServiceValue());
                String modulus = key.getKey();
                // Chunking uses the dto's block size, or the default written in the header when
                // the dto gives none.
                int blockSize = dto.getBlockSize() > 0 ? dto.getBlockSize()
                        : Integer.parseInt(String.valueOf(CakeysVarible.CAK_MODULUS_CHUNK_SIZE.getVarible()).trim());
                // KeyLengthUtil keeps no state, so a new instance for each key only costs an
                // allocation.
                KeyLengthUtil keyLengthUtil = new KeyLengthUtil();
                // Gives 0 for a null or empty modulus. For example, a 300-character modulus with
                // block size 128 gives ceil(300 / 128) = 3.
                int blockCount = keyLengthUtil.countLoadedBlocks(blockSize, modulus);
                builder.append(blockCount);
                builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

                // With a count of 0, only the count line is written, with no chunk lines and no
                // trailing ENTER.
                if (blockCount > 0) {
                    for (int numberBlock = 0; numberBlock < blockCount; numberBlock++) {
                        // chunks are numbered from 1
                        builder.append(CakeysVarible.CAK_MODULUS_CHUNK.getHeader());
                        builder.append(numberBlock + 1);
                        builder.append(ServiceVarible.EQUALITY.getServiceValue());
                        // Chunk n spans characters n*blockSize up to min((n+1)*blockSize, length).
                        // With 300 characters and size 128, chunk 3 holds characters 256 to 299,
                        // which is 44 characters.
                        String chunks = keyLengthUtil.getPartKey(blockSize, modulus, numberBlock);
                        builder.append(chunks);
                        builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                    }
                    // ENTER closes the chunk list and separates this key from the next section.
                    addEnter();
                }
            }
        }
        // A last ENTER follows all key sections, even when every key was null.
        addEnter();
    }
}
