package app.ui.adapters

/** The body-shape choice list: each row (app.ui.itemviews.ShapeItemView) tells its listener once its press pulse ends. */
class ShapeAdapter {

    interface OnShapeClickListener {
        fun onShapeClick()
    }
}
