package mapstyle

import model.RoutePolyline

/** What a map shows besides its markers: the route it is centred on. */
class MapCustomizing(val route: RoutePolyline)
