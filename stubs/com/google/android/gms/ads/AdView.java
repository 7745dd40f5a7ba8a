// Stand-in de Google Mobile Ads (no servido aqui): un banner vacio que solo registra el pedido.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Sin servidor de anuncios no llega ningun anuncio.
        Log.d("AdView", "Anuncio pedido");
    }
}
