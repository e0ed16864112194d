// Stand-in for me.wcy.htmltext (HtmlText library): taps on images and links of the HTML text.
package me.wcy.htmltext;

import android.content.Context;

import java.util.List;

public interface OnTagClickListener {

    void onImageClick(Context context, List<String> imageUrlList, int position);

    void onLinkClick(Context context, String url);
}
