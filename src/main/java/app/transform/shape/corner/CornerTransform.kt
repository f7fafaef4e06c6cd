package app.transform.shape.corner

// Rounded corners of the given radius (px).
typealias CornerTransform = com.bumptech.glide.load.resource.bitmap.RoundedCorners
typealias RoundCornerTransform = com.bumptech.glide.load.resource.bitmap.RoundedCorners
