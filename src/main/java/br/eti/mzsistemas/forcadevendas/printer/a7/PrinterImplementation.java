/*
 * Builds a receipt as bytes in one 10000-byte buffer and passes it to the inherited mobileprint
 * object. The buffer holds a header, a 47-byte top row, a 49-byte row for each filled template
 * line, and a 47-byte bottom row. The field arrayLineSize is the shared write cursor. Each fill
 * step writes at the cursor and moves it on, so genAllByFields must call the steps in this order.
 */
package br.eti.mzsistemas.forcadevendas.printer.a7;

public class PrinterImplementation extends Printer {

    /**
     * Next free index in the buffer; once genAllByFields ends it is the count of bytes to send.
     */
    public int arrayLineSize = 0;

    /**
     * Writes 47 bytes: one byte at each end and another byte in the 45 columns between, then CR
     * LF. It moves the field, not the parameter, on by 49, so callers pass the field itself.
     */
    private byte[] fillTop(byte[] receipt, int arrayLineSize){
        for(int i = arrayLineSize; i < arrayLineSize + 47; i++){
            if((i == arrayLineSize) || (i == arrayLineSize + 46)) {
                if(i == arrayLineSize){
                    receipt[i] = (byte)'Ú';
                }else{
                    receipt[i] = (byte)'¿';
                }
            }else{
                receipt[i] = (byte)'Ä';
            }
        }
        receipt[arrayLineSize + 47] = (byte)13;
        receipt[arrayLineSize + 48] = (byte)10;
        this.arrayLineSize = this.arrayLineSize + 49;
        return receipt;
    }

    /**
     * Same 47-byte row as fillTop with other end bytes, but with no CR LF, so the cursor moves on
     * by 47 only.
     */
    private byte[] fillBottom(byte[] receipt, int arrayLineSize){
        for(int i = arrayLineSize; i < arrayLineSize + 47; i++){
            if((i == arrayLineSize) || (i == arrayLineSize + 46)) {
                if(i == arrayLineSize){
                    receipt[i] = (byte)'À';
                }else{
                    receipt[i] = (byte)'Ù';
                }
            }else{
                receipt[i] = (byte)'Ä';
            }
        }
        this.arrayLineSize = this.arrayLineSize + 47;
        return receipt;
    }

    /**
     * Each line becomes 47 bytes with border bytes at both ends and 45 inner columns. Longer text
     * is cut at 45 characters, shorter text is padded with spaces, and '|' becomes the border
     * byte. Each character is cast to byte, keeping only its low 8 bits.
     */
    private byte[] fillContent(byte[] receipt, int arrayLineSize, String[] content){
        // Starting from the cursor means an empty content array leaves it unchanged.
        int count = this.arrayLineSize;
        for(int i = 0; i < content.length; i++){
            int x = 0;
            for(int j = arrayLineSize; j < arrayLineSize + 47; j++){
                if((j == arrayLineSize) || (j == arrayLineSize + 46)){
                    receipt[j] = (byte)'³';
                }else{
                    if (x < content[i].length()) {
                        if (content[i].charAt(x) == '|') {
                            receipt[j] = (byte)'³';
                        }else{
                            receipt[j] = (byte)content[i].charAt(x);
                        }
                        x++;
                    }else {
                        receipt[j] = (byte)' ';
                    }
                }
            }
            receipt[arrayLineSize + 47] = (byte)13;
            receipt[arrayLineSize + 48] = (byte)10;
            arrayLineSize = arrayLineSize + 49;
            count = arrayLineSize;
        }
        this.arrayLineSize = count;
        return receipt;
    }

    /**
     * For each line, only the first tag in tags order that the line contains is replaced, at every
     * place it occurs, by the entry of informations at the same index. For example, "CARGA:
     * #carga" with "#carga" at index 1 and "12" at informations[1] gives "CARGA: 12". A line with
     * no tag comes back unchanged, and with an empty tags array every entry stays null.
     */
    public String[] fillTemplate(String[] templateLines, String[] tags, String[] informations){
        String[] filledTemplate = new String[templateLines.length];
        for (int i=0; i<templateLines.length; i++) {
            boolean flag = false;   //Flag para dizer que encontrou e mudou se colocado true
            for (int j=0; j<tags.length; j++) {
                if (!flag) {
                    filledTemplate[i] = templateLines[i].replace(tags[j], informations[j]);

                    if (templateLines[i].contains(tags[j])) {
                        flag = true;
                    }
                }
            }
        }
        return filledTemplate;
    }

    public void genAllByFields(String[] templateLines, String[] tags, String[] informations){
        // The rows take 7 + 49 + 49n + 47 = 103 + 49n bytes, so 10000 bytes fit at most 201
        // content lines.
        byte[] receipt = new byte[10000];
        receipt[0] = 13;
        receipt[1] = 10;
        receipt[2] = 27;
        receipt[3] = 0x33; //Set line spacing
        receipt[4] = 6;    //Set the line spacing size
        receipt[5] = 13;   //Carriage Return
        receipt[6] = 10;   //New Line
        // The 7 header bytes above occupy indices 0 to 6.
        arrayLineSize = 7;
        byte[] receiptTop = fillTop(receipt, arrayLineSize);
        String[] template = fillTemplate(templateLines, tags, informations);
        byte[] receiptContent = fillContent(receiptTop, arrayLineSize, template);
        byte[] receiptBottom = fillBottom(receiptContent, arrayLineSize);
        // Sends only the used part of the buffer, whose length the cursor now holds.
        mobileprint.SendBuffer(receiptBottom, arrayLineSize);
        mobileprint.FeedLines(1);
    }

}
