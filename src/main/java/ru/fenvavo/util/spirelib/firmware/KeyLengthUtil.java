package ru.fenvavo.util.spirelib.firmware;

/**
 * Util for splitting keys into blocks.
 *
 */
public class KeyLengthUtil {

    /**
     * Counts the blocks the key is divided into.
     * If the length of the key is greater than the block length, then the key goes into several blocks, otherwise the block will be one.
     * If the key is not valid or the block length is less than or equal to zero, then 0 will be returned
     *
     * @param blockSize max length structure
     * @param key       value for load
     * @return the number of block into which the key will be split
     */
    public int countLoadedBlocks(int blockSize, String key) {
        return (key != null && key.length() > 0 && blockSize > 0) ? countBlocks(blockSize, key) : 0;
    }

    private int countBlocks(int blockSize, String key) {
        // Ceiling division. For example, a key of 300 characters with a block size of 128 gives 3
        // blocks.
        return (key.length() <=  blockSize) ? 1 : (new Double( Math.ceil(new Double(key.length()).doubleValue() / new Double(blockSize).doubleValue()) )).intValue();
    }

    /**
     * Allows to take a part of the key
     * @param blockSize max length structure
     * @param key value for load
     * @param blockNumber number of block
     * @return part of the key or null if incoming data invalid
     */
    public String getPartKey(int blockSize, String key, int blockNumber) {
        // blockNumber is zero-based and must be less than the block count, otherwise null is
        // returned.
        if(key != null && key.length() > 0 && blockSize > 0 && blockNumber >= 0 && blockNumber + 1 <= countBlocks(blockSize, key)){
            int startIndex = blockNumber * blockSize;
            int endIndex = blockSize + startIndex;
            // The last block may be shorter. For 300 characters with a block size of 128, block 2
            // is characters 256 to 300, which is 44 characters.
            return key.substring( startIndex, (endIndex > key.length() ? key.length() : endIndex ));
        }
        return null;
    }
}
