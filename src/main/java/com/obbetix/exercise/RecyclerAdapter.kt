/*
 * Fills a list of exercises from two parallel string arrays, with names for titles and asset paths
 * for pictures, both indexed by position. Each bind decodes the asset at reduced size and sets a
 * click that opens DetailActivity on that exercise's details. Holders only cache the row's image
 * and text views.
 */
package com.obbetix.exercise

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class RecyclerAdapter(context:Context):RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
    var context:Context
    init {
        this.context=context
    }

    val names=context.resources.getStringArray(R.array.exe_names)
    var images=context.resources.getStringArray(R.array.images)
    var options=BitmapFactory.Options()
    init {
        options.inScaled=true
        // Each image is decoded at a fraction of its size: the decoder rounds 5 down to 4, so an
        // 800-pixel-wide asset comes out 200 pixels wide.
        options.inSampleSize=5
    }

    override fun getItemCount(): Int {
        // The names array sets the count, so images needs an entry for each name.
        return names.size
    }

    class ViewHolder(itemview: View) :RecyclerView.ViewHolder(itemview){
        var itemview:View
        var img: ImageView
        var title:TextView
        init {
            this.itemview=itemview
            this.img=itemview.findViewById(R.id.list_img)
            this.title=itemview.findViewById(R.id.list_txt)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text=names[position]
        holder.img.setImageBitmap(context.assets.open(images[position]).use {
            BitmapFactory.decodeStream(it,null,options) })
        holder.itemview.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?){
                context.startActivity(
                    Intent(context,DetailActivity::class.java)
                        .putExtra("type",DetailActivity.TYPE_EXE_DETAILS)
                        .putExtra(DetailActivity.EXTRA_EXE_POS,position)
                )
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapter.ViewHolder {

        val view=LayoutInflater.from(context).inflate(R.layout.exe_list_item,parent,false)
        return ViewHolder(view)
    }

}
