package app.ui;

public class Latin1Prober extends CharsetProber {
    public byte lastChar;
    public byte prevChar;
    public int firstCount;
    public int secondCount;
    public CharsetProber firstProber = null;
    public CharsetProber secondProber = null;
    
    public Latin1Prober(){
        reset();
    }

    @Override
    public void reset() {
        firstCount = 0;
        secondCount = 0;
        // Starting both at a space makes the first byte of a stream count as following a word
        // break.
        lastChar = ' ';
        prevChar = ' ';
    }

    @Override
    public CharsetProber.DetectorState getState() {
        // This calls both probers, so setProbers must run first. It returns NOT_ME only when both
        // have ruled themselves out.
        if(firstProber.getState() == DetectorState.NOT_ME && secondProber.getState() == DetectorState.NOT_ME)
            return DetectorState.NOT_ME;
        else
            return DetectorState.DETECTING;
    }
    
    public void setProbers(CharsetProber firstProber, CharsetProber secondProber ){
        this.firstProber = firstProber;
        this.secondProber= secondProber;
    }

    @Override
    public DetectorState handleData(byte[] buf, int offset, int length) {
        if( getState() == DetectorState.NOT_ME )
            return DetectorState.NOT_ME;

        int last = offset + length;
        // A space after a non-space ends a word, and that word's last byte, lastChar, votes for
        // the first or second set. A non-space right after a space, with a first-set lastChar,
        // adds to the second count.
        for( int i = offset; i < last; i++ ) {
            byte b = buf[i];
            if( b == ' ' ) {
                if( prevChar != ' ' )
                    if(isFirstSet(lastChar))
                        firstCount++;
                    else if(isSecondSet(lastChar))
                        secondCount++;
            } else if( prevChar == ' ' )
                if(isFirstSet(lastChar) && b != ' ')
                    secondCount++;
            // prevChar trails lastChar by one byte, and both carry over between calls.
            prevChar = lastChar;
            lastChar = b;
        }
        return DetectorState.DETECTING;
    }

    public static boolean isSecondSet( byte b ) {
        int c = b & 0xff; // need unsigned byte for comparison
        return c == 0xeb ||  // C3 AB LATIN SMALL LETTER E WITH DIAERESIS
          c == 0xee ||  // C3 AE LATIN SMALL LETTER I WITH CIRCUMFLEX
          c == 0xf0 ||  // C3 B0 LATIN SMALL LETTER ETH
          c == 0xf4;  // C3 B4 LATIN SMALL LETTER O WITH CIRCUMFLEX
    }

    public static boolean isFirstSet( byte b ) {
        int c = b & 0xff; // need unsigned byte for comparison
        return c == 0xea ||  // C3 AA LATIN SMALL LETTER E WITH CIRCUMFLEX
          c == 0xed ||  // C3 AD LATIN SMALL LETTER I WITH ACUTE
          c == 0xef ||  // C3 AF LATIN SMALL LETTER I WITH DIAERESIS
          c == 0xf3 ||  // C3 B3 LATIN SMALL LETTER O WITH ACUTE
          c == 0xf5;  // C3 B5 LATIN SMALL LETTER O WITH TILDE
    }
 
    @Override
    public String getCharsetName() {
        // Word-ending votes decide once the counts differ by five or more. For example, 7 first
        // against 2 second gives 5 and LIKELY.
        int g1 = firstCount - secondCount;
        if( g1 >= 5 )
            return CharsetNames.CHARSET_LIKELY;
        if( g1 <= -5 )
            return CharsetNames.CHARSET_UNLIKELY;

        // Otherwise the probers' confidences decide if they differ by more than 0.01. A closer tie
        // falls back to the sign of g1, with 0 counting as LIKELY.
        float f1 = firstProber.getConfidence() - secondProber.getConfidence();
        if( f1 > 0.01f )
            return CharsetNames.CHARSET_LIKELY;
        if( f1 < -0.01f )
            return CharsetNames.CHARSET_UNLIKELY;
        if( g1 < 0 )
            return CharsetNames.CHARSET_UNLIKELY;
        else
            return CharsetNames.CHARSET_LIKELY;
    }

    @Override
    public float getConfidence() {
        // This is always 0, so only getCharsetName carries this prober's result.
        return 0.0f;
    }
}
