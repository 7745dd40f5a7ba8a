// Stand-in de Google Mobile Ads (no servido aqui): solo lo que PicData llama.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
