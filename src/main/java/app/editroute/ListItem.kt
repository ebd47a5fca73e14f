/*
 * A row for one stop of a route, compared by value. equals and hashCode use all seven fields, so
 * two rows with the same data count as the same element in hashed collections and in List.remove.
 */
package app.editroute

class ListItem(
    val posIdent: Int, posId: Int, val name: String, val address: String,
    val time: String, val isVisited: Boolean, val posTypeId: Int
) {
    /**
     * The setter is private and this class never calls it, so posId keeps the constructor value.
     */
    var posId: Int = posId
        private set
    
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is ListItem) return false
        
        if (posIdent != o.posIdent) return false
        if (posId != o.posId) return false
        if (name != o.name) return false
        if (address != o.address) return false
        if (time != o.time) return false
        if (isVisited != o.isVisited) return false
        return posTypeId == o.posTypeId
    }
    
    /**
     * Mixes the same fields as equals with the usual factor of 31, so equal rows always hash
     * alike; isVisited counts as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = posIdent
        result = 31 * result + posId
        result = 31 * result + name.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + (if (isVisited) 1 else 0)
        result = 31 * result + posTypeId
        return result
    }
    
    override fun toString(): String {
        return "ListItem(posIdent=" + posIdent + ", posId=" + posId + ", name=" + name + ", address=" + address + ", time=" + time + ", isVisited=" + isVisited + ", posTypeId=" + posTypeId + ")"
    }
}
