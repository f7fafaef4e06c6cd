package u311dubc29ub110ubc29u311dub110u3090u3090ubc29.u3090ubc29u3090u3090u3090u3090ubc29ubc29

/** Marker interface of the app's view models. */
interface u311du3090u3090ubc29ub110ub110u3090ubc29u311d_2
