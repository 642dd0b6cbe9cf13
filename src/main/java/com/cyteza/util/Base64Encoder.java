package com.cyteza.util;

/**
 * Base64 (RFC 2045) encoder.
 */
public class Base64Encoder {
    static private final String lineSeparator =System.getProperty("line.separator");
    static private final char [] alphabet = new char[64];     
    static {//创建6位序号
      int i=0;
      for(char c='A';c<='Z';c++) alphabet[i++] = c;
      for(char c='a';c<='z';c++) alphabet[i++] = c;
      for(char c='0';c<='9';c++) alphabet[i++] = c;
      alphabet[i++] = '+';
      alphabet[i++] = '/';
    }
    /**
     * Maps an ASCII code to its 6-bit index, and to -1 for any other character.
     */
    static private final byte[] decodeTable = new byte[128];  //解码
    static {
      for (int i = 0; i < decodeTable.length; i++)
          decodeTable[i] = (byte) -1;//默认无效
      for (int i = 0; i < 64; i++)
          decodeTable[alphabet[i]] = (byte) i;//正确的下标
    }

    //--------------------------------------------------------------
    static public String encode(String s) {
        // Uses the platform default charset, so non-ASCII text may encode differently across
        // devices.
        return new String(encode(s.getBytes()));
    }
    /**
     * Encodes the whole array; an empty array gives an empty result.
     */
    static public char [] encode(byte[] in) {
      return encode(in,0,in.length);
    }
    /**
     * Encodes a chunk of data into Base64 data (as defined by RFC 2045),
     * without any line breaking.
     * @param in buffer containing data to encode
     * @param iOff offset in the buffer
     * @param iLen length of the data to encode
     * @return an array of characters containing Base64 encoded data
     */
    static public char [] encode(byte[] in,int iOff,int iLen)
    {//无换行编码
        //每3个字节转换为4个字符，码表下标+填充,+2整除，
        int oDataLen = (iLen*4 + 2)/3;
        // Output is padded to whole 4-char groups, while oDataLen counts the real characters: 4
        // bytes give oDataLen 6 and 8 chars, the last two being '='.
        char  out[] = new char[((iLen + 2)/3)*4];
     

        int ip = iOff;
        int iEnd = iOff+iLen;
        int op = 0;
        while (ip < iEnd)
        {//一次处理3个字节
            int i0 = in[ip++] & 0xff;
            // Bytes past the end read as 0, so a final group of 1 or 2 bytes still yields four
            // 6-bit indexes.
            int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
            int i2 = ip < iEnd ? in[ip++] & 0xff : 0;//越界为0
            //固定3字节成4字节
            int o0 = i0 >>> 2;//取高6位
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;//去掉最高两位
            out[op++] = alphabet[o0];
            out[op++] = alphabet[o1];
            out[op] = op < oDataLen ? alphabet[o2] : '=';//超出数据长度时填充
            op++;
            out[op] = op < oDataLen ? alphabet[o3] : '=';//超出数据长度时填充
            op++;
        }
        return out;
    }

}
