package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.util.Cart;
import com.solvarel.util.Order;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.pelvera.base.ESServletRequest;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataSet;
import org.pelvera.util.ESDataTuple;
import org.pelvera.util.ESHashtable;
import org.pelvera.util.ESParamList;

/**
* This class contains all the methods for dealing with the Cart
*/
public class ESCart
	implements ESDataSet, ESDataTuple, Cart, ESCartMBean {

	ESClient session_;
	ESCartItem current_   = null;

	// Price calculator for this object.
	ESPriceCalculator priceCalculator_;

	// The preorder built from this cart, if any.
	ESOrder  preorder_   = null;

   // For logging
   Category logger;

	// This is the actual content of the cart.
	// The key value that identifies each item in the cart 
	// is a string based on (using the format below):
	// 1.- ProdId
	// 2.- SuperiorId (for nested items)
	// 3.- The unique encoding of the selected options
	// [ProdId]_[SuperiorId_]encodedOptions
	// This allows multiple items of the same product to be included in the cart
	// as long as they have different options
	ESHashtable content_ = new ESHashtable();

	// The cart total sub total.
	double  subtotal_  = 0;

	// Navigator data members.
	int idx_              = -1;
	int low_              = 0;
	int high_             = -1;
	Enumeration set_      = null;

	// The order id for this cart
	String   ordid_    = null;  

	// The item count. If a non-nested item is counted, the itcount
	// is increased according to the quantity of that item
	int itcount_       = 0;  

	// Tax zone for this order
	String taxzone_    = null;
	
	// Shipping zone and mode for this order
	String shippingzone_ = null;
	String shippingmode_ = null;

	// Discount code for this order
	String discountcode_ = null;

	// This hashtable will store additional information specified
	// by the application developer/merchant, using the setUInfo
	Hashtable userinfo_   = null;

	// This hashtable will store additional options specified
	// by the merchant using the configure() method
	Hashtable config_   = null;

	// This counter allows duplicate items to be allowed in the order
	int dupcnt_ = 0;

	/**
	* Set up the cart for use (This method must be used only by the
	* session object during initialization
	*/
	public void setupCart( Client c ) throws Exception {

		// Set first, since empty() and the other methods log through it.
		logger = ESCategory.getCategory(((ESClient) c).getStore().getShopName(), "solvarel.cart");
		logger.debug("ESCart:setupCart setup a new cart");

		// Must be set before empty() below, which reads the shop configuration through the
		// session.
		session_ = (ESClient) c;

		// Set up the price calculator
		String pcclass = c.getShopConfiguration().get(
			"shop.CartPriceCalculator"
		);
		// This default calculator is used when the shop configuration names none.
		if ( pcclass == null ) pcclass = 
			"com.solvarel.shop.ESCartPriceCalculator";

		// Instantiate the calculator
		priceCalculator_ = (ESPriceCalculator)(
			Class.forName(pcclass).newInstance()
		);

		// Empty the cart. New order id assigned.
		empty();  

		logger.debug("ESCart:setupCart a new cart is created");
	}

	/**
	* This method is used during the iteration on the portion
	* of the cart
	*/
	public void open() throws SQLException {

		// Resets navigation and subtotal_, so SUBTOTAL restarts with each iteration. open and
		// close do the same work.
		set_ = null;
		current_ = null;
		subtotal_ = 0;
		idx_ = -1;
		high_ = -1;
		low_ = 0;
	}

	/**
	* Close the iteration on the portion of the cart
	*/
	public void close() throws SQLException {
		set_ = null;
		current_ = null;
		subtotal_ = 0;
		idx_ = -1;
		high_ = -1;
		low_ = 0;
	}

	/**
	* Set the number of item visible for iteration purposes in the same document
	*/
	public void setBoundaries(int low,int high) throws SQLException {
		// Boundaries are 1-based and stored 0-based. For example, setBoundaries(3,5) gives low_=2
		// and high_=4. The loop calls next() until idx_ reaches 1, so the caller's next next()
		// yields the third item, and iteration stops after the fifth. Skipped items still add to
		// subtotal_.
		if (low <= 0) low = 0;
		low_ = low - 1;
		high_ = high - 1;
		while (low_ - 1 > idx_)
			if (!next()) return;
	}

	/**
	* Navigate through the portion of the cart
	*/
	public boolean next() throws SQLException {

		// Are there more elements than the one wanted ?
		if ((high_ >= low_) && (idx_ >= high_)) return(false);

		// List through all the content_ elements
		if (set_ == null) set_ = content_.elements();

		// If there more elements in the Cart ?
		boolean ret = set_.hasMoreElements();
		// The bound above applies only when high_ >= low_; with the defaults (high_=-1) the whole
		// cart is walked. subtotal_ sums qty*price of the items stepped over so far, e.g. 2 x 9.50
		// then 1 x 3.00 gives 22.00 after two calls.
		if (ret) {

			// Get next element
			current_ = (ESCartItem)set_.nextElement();
			idx_++;

			// Compute total of the order (excluding the tax,
			// which is optional
			subtotal_ += current_.getQty() *
				current_.getPrice();
		}
		return(ret);
	}

	/**
	* Does a cart contain something ?
	*/
	public boolean dataAvailable() throws SQLException {
		return(content_.size() > 0);
	}

	/**
	* Get the current cart item
	*/
	public ESDataTuple getTuple() throws SQLException {
		return(current_);
	}

	/**
	* Get the order id
	*/
	public String getOrderId() {
		return(ordid_);
	}

	/**
	* Get the enumeration on the content of the cart
	*/
	public Enumeration list() {
		return(content_.elements());
	}

	/**
	* Allow the developer to track dynamic info for each order_.
	*/
	public void setUInfo(String name,String val) {
		if (userinfo_ == null) userinfo_ = new Hashtable();
		// Keys are stored upper-case, so getUInfo and get("UINFO.x") match regardless of case.
		userinfo_.put(name.toUpperCase(),val);
	}

	
	/**
	* Update the set of UINFO.* attributes based on the supplied
	* Servlet request
	*/
	public void setUInfoFromRequest(ESServletRequest req) {

		if ( userinfo_ == null ) userinfo_ = new Hashtable();

		// Process the parameters
		Enumeration en = req.getParameterNames();
		while ( en.hasMoreElements() ) {

			// Extract the parameter
			String pname = (String)en.nextElement();
			// Every request parameter is copied, overwriting entries of the same name. Earlier
			// entries not in the request remain.
			userinfo_.put(pname.toUpperCase(),req.getParameter(pname));
		}
	}

	/**
	* Allow the developer to retrieve dynamic info for each order_.
	*/
	public String getUInfo(String name) {
		if (userinfo_ == null) return(null);
		return((String) userinfo_.get(name.toUpperCase()));
	}

	/**
	* Allow the operator to customize the behavior of the shopping cart
	* by configuring a set of options originating from merchant code
	*/
	public void configure(Hashtable conf) {
		logger.debug("ESCart:configure "+(conf == null?"null":conf.toString()));
		// Replaces any earlier configuration and is passed to every item created afterwards.
		// encodeHeader saves it along with the cart.
		config_ = conf;
	}

	/**
	* Add an item to the cart
	*/
	public String addItem(String prodid, Hashtable p) throws SQLException {
		return(addItem(prodid,null,p,false));
	}

	/**
	* Add an item to the cart, optionally nested under a superior item
	*/
	public String addItem(String prodid,String superior,Hashtable p,
			      boolean allowDups) throws SQLException {

		logger.debug("ESCart:addItem add a product in the cart");

		// Look up at product directly
		if (content_.get(prodid) != null) return(prodid);

		// Determine item's key
		String hkey = getKey(prodid,superior,p);

		// If such item already exists, do not set it again
		// UNLESS we allow duplicates
		if (content_.get(hkey) != null) {
			if (!allowDups) return(hkey);
			// A permitted duplicate gets the counter appended, e.g. "P1_x" becomes "P1_x0", then
			// "P1_x1". The counter is reset only by empty().
			hkey = hkey + Integer.toString(dupcnt_++);
		}

		// Create a cart item
		ESCartItem it = new ESCartItem(session_,hkey,prodid,p,config_);

		// See if there exists a superior to this object
		if (superior != null) {
			ESCartItem sup = (ESCartItem)content_.get(superior);
			if (sup != null) {
				it.setSuperior(sup);
				sup.addInferior(it);
			}
		}

		// Add only one object
		content_.putAfter(superior,hkey,it);

		// Update the quantity field
		// ONLY IF the item is not nested
		if (superior == null) {
			// A new top-level item counts as one here whatever its quantity; setQty later moves
			// itcount_ by the difference between the old and new quantity.
			itcount_++;
		}

		// Clear the preOrder_ if necessary
		dropPreOrder();

		// Return the hkey
		return(hkey);
	}

	/**
	* Remove an item from the cart
	*/
	public int removeItem(String itemid) {

		int cnt = 0;

		// Delete the item from the hash
		ESCartItem it = 
			(ESCartItem)content_.remove(itemid);
		// An unknown id leaves the cart untouched and returns 0.
		if (it == null) return(cnt);
		// Only top-level items report their quantity; removing a nested item returns 0, so the
		// caller's itcount_ is unchanged.
		if (it != null && it.getSuperior() == null) cnt += it.getQty();

		// Delete the item from its Superior
		ESCartItem sup = it.getSuperior();
		if (sup != null) 
			sup.removeInferior(it.getItemId());

		// Delete all the inferior objects of this object
		Vector subitems = it.getInferiors();
		for (int i = 0; subitems != null && i < subitems.size(); ++i) {
			ESCartItem inf = (ESCartItem)subitems.elementAt(i);
			System.err.println("ITEMID="+inf.getItemId());
			// Delete the inferior object from the hash
			content_.remove(inf.getItemId());
		}

		// return the number of items removed from the cart
		// (zero if nested items)
		return(cnt);
	}

	/**
	* Get item count
	*/
	public int getItemCount() {
		// A negative count is clamped to zero and stored.
		if (itcount_ < 0) itcount_ = 0;
		return(itcount_);
	}

	/**
	* Get line count
	*/
	public int getLineCount() {
		if (content_ == null) return(0);
		// Counts entries, nested items included, unlike getItemCount, which counts top-level
		// quantities.
		return(content_.size());
	}

	/**
	* Set quantity
	*/
	public void setQty(String prodid, Hashtable p, int qty) {

		logger.debug("ESCart:setQty Update the product quantity(3)");

		// Get item's HKey
		String hkey = getKey(prodid,null,p);

		setQty(hkey,qty);
	}

	/**
	* Set quantity
	*/
	public void setQty(String itemid, int qty) {

		logger.debug("ESCart:setQty Update the product quantity(2)");

		// If quantity is zero, delete the item
		if (qty <= 0) {

			// Removing the last counted unit empties the whole cart. This assigns a new order id,
			// resets the zones to the shop defaults and clears the user info.
			itcount_ -= removeItem(itemid);

			// Delete the whole cart if not any lefts
			if (itcount_ <= 0) {
				try {
					empty();
				} catch (Exception e) {
					logger.error("ESCart:setQty Exception during empty method :"+e);
				}
			}

		} else {
			// Get the item from the hash
			ESCartItem it = (ESCartItem)(content_.get(itemid));

			// Set new quantity
			if (it != null) {
				int prevq = it.getQty();
				it.setQty(qty);
				content_.put(itemid,it);
				// ONLY if the item is not nested
				if (it.getSuperior() == null) {
					// Example: itcount_ 3, previous quantity 2, new quantity 5 gives 6. Nested
					// items never change the count.
					itcount_ = itcount_ - prevq + qty;
				}
			}
		}

		// Clear the preOrder_ if necessary
		dropPreOrder();
	}

	/**
	* Modify price
	*/
	public void setPrice(String itemid, double price) {

		// A price of zero or below is ignored, leaving the preorder in place.
		logger.debug("ESCart:setPrice Update the product price");

		// Do not allow to set a price of zero or below
		if (price <= 0) return;

		// Get the item from the hash
		ESCartItem it = (ESCartItem)(content_.get(itemid));
	
		// Set new price
		if (it != null) {
			it.setPrice(price);

			// Clear the preOrder_ if necessary
			dropPreOrder();
		}
	}

	/**
	* Get the current item's index
	*/
	public int getItemIndex() {
		return(idx_);
	}

	/**
	* Set the tax zone
	*/
	public void setTaxZone(String zone) {
		taxzone_ = zone;
	}

	/**
	* Get the tax zone
	*/
	public String getTaxZone() {
		return(taxzone_);
	}

	/**
	* Set the Shipping Zone
	*/
	public void setShippingZone(String zone) {
		shippingzone_ = zone;
	}

	/**
	* Set the Shipping Mode
	*/
	public void setShippingMode(String mod) {
		shippingmode_ = mod;
	}

	/**
	* Get the Shipping Zone
	*/
	public String getShippingZone() {
		return(shippingzone_);
	}	

	/**
	* Get the Shipping Mode
	*/
	public String getShippingMode() {
		return(shippingmode_);
	}

	/**
	* Encode the cart content as a product string
	* for the InternetSecure payment
	*/

	public String getInternetSecurePString() throws Exception {

		logger.debug("ESCart:getInternetSecurePString Encode cart content");

		// Get the items of this cart
		Enumeration items = list();

		// Process all items into ESInternetSecure String
		StringBuffer val = new StringBuffer(	
			"Price::Qty::Code::Description::Flags::SOLVAREL["
			+ session_.getClientId() + "]"
		);

		String flags = 
			session_.getShopConfiguration().get("pay.isec.Flags");
		if (flags == null) flags = "";

		while (items.hasMoreElements()) {

			// Get the cartItem
			ESCartItem it = 
				(ESCartItem)(items.nextElement());

			// Format price the right way
			DecimalFormat priceFormatter;
			// Always two decimals with no leading zero for amounts below one: 5 gives "5.00", 0.5
			// gives ".50".
			priceFormatter = new DecimalFormat("#########.00");

			String price =
				priceFormatter.format(it.getPrice());

			// Each line has the form "|price::qty::code::description::flags::", following the
			// header built above.
			val.append(
				"|"+price
				+"::"+it.getQty()
				+"::"+it.getProdId()
				+"::"+it.getProdName()
				+"::"+flags+"::"
			);
		}

		// Handle the shipping option
		double ship = getShippingCost();
		// Shipping is appended only when positive. It uses plain double text rather than the
		// two-decimal format, e.g. 7.5 gives "7.5".
		if (ship > 0)
			val.append( "|"+ship
			+"::1::SHIPPING::Shipping Cost::"+flags+"::"
			);

		return(val.toString());
	}
	
	/**
	* Initialize the Cart
	*/
	public void empty() throws SQLException {
		empty(false,false);
	}

	/**
	* Initialize the Cart, optionally timing out the preorder
	*/
	public void empty(boolean keeppreorder) throws SQLException {
		empty(keeppreorder,false);
	}

	/**
	* Clean the cart without assigning a new order id first
	*/
	public void clear(boolean keeppreorder) throws SQLException {
		empty(keeppreorder,true);
	}

	/**
	* Clean the cart
	*/
	public void empty(boolean keeppreorder,boolean clear) throws SQLException {

		logger.debug("ESCart:empty (2)");

		// Clear the content
		content_.clear();
		itcount_ = 0;
		// Whichever branch runs below, a new order id is normally generated again. dropPreOrder
		// always makes one, and the timeout branch does so after saving.
		if (userinfo_ != null) userinfo_.clear();
		
		// Create a new order id
		if (!clear) ordid_ = ESOrder.makeOrdId();

		// Fill the object with defaults (normally from ShopConfig)
		taxzone_ = session_.getShopConfiguration().get(
			"shop.tax.defaultzone"
		);
		shippingzone_ = session_.getShopConfiguration().get(
			"shop.shippingcost.defaultzone"
		);
		shippingmode_ = session_.getShopConfiguration().get(
			"shop.shippingcost.defaultmode"
		);

		// Mark a kept preorder as timed out, otherwise drop it
		if (keeppreorder && isPreOrdered()) {
			// A kept preorder is saved with status TIMEOUT instead of being deleted. If saving
			// fails, the error is logged and preorder_ is left set.
			try {
				preorder_.set("Status","TIMEOUT");
				preorder_.saveChanges();
				preorder_ = null;
				ordid_ = ESOrder.makeOrdId();
			} catch (Exception ee) {
				logger.error("[" + (new Date(System.currentTimeMillis())) + "] ERROR WHILE EMPTYING CART" + ee);
			}
		} else {
			dropPreOrder();
		}
		
		// Reset dup counts
		dupcnt_ = 0;
	}

	/**
	* Return true if the current cart is already a preorder
	*/
	public boolean isPreOrdered() {
		return(preorder_ != null); 
	}

	/**
	* Build a preorder from this cart object.
	*/
	public Order preOrder(ESServletRequest req) throws Exception {
		ESOrderFactory f = new ESOrderFactory(session_);
		preorder_ = f.makePreOrder(session_,req);
		return(preorder_);
	}

	/**
	* Get the preorder built from this cart object.
	*/
	public Order getPreOrder() {
		return(preorder_);
	}

	/**
	* Drop the current orderid and cancel the preorder.
	* ( This means also delete from the DB )
	*/
	public void dropPreOrder() {

		// Delete the previous order if changes
		if (preorder_ != null) {  
			// Drop only if status is preorder
			// if an order is completed, it stays in the database
			String stat = null;
			try {
				stat = preorder_.get("Status");
			} catch (Exception ee) {
				stat = null ;
				logger.error("ESCart:dropPreOrder Exception during get Status :"+ee);
			}
			// Only a record whose status is PREORDER (ignoring case and surrounding blanks) is
			// deleted. Any other status, or a failure reading it, leaves the database row. The
			// reference is released either way.
			if (stat != null && stat.trim().equalsIgnoreCase("PREORDER")) {
				try {
					ESOrderFactory f = new ESOrderFactory(session_);
					f.deleteOrder(preorder_.get("OrdId"));
				} catch (Exception e) {
					logger.error("ESCart:dropPreOrder Exception during get OrdId :"+e);
				}
			}
			preorder_ = null;
		}

		// Finally assign a new order id
		try {
			// Runs on every call, even without a preorder, so every content change (add, quantity,
			// price) gives the cart a fresh order id.
			ordid_ = ESOrder.makeOrdId();
		} catch (SQLException e) {
			logger.error("ESCart:dropPreOrder Exception in ESOrder.makeOrdId():"+e);
		}

		return;
	}


	/**
	* Get the base price
	*/
	public double getBasePrice()
		throws Exception {
		return(priceCalculator_.calculatePrice(session_,this));
	}

	/**
	* Get the overall price
	*/
	public double getTotalPrice()
		throws Exception {
		// When the calculator reports tax as already included in the price, tax is not added
		// again. Shipping is always added.
		if (priceCalculator_.taxIncluded(session_,this)) {
			return(
				priceCalculator_.calculatePrice(session_,this)
				+ priceCalculator_.calculateShippingCost(session_,this)
			);
		} else {
			return(
				priceCalculator_.calculatePrice(session_,this)
				+ priceCalculator_.calculateTax(session_,this)
				+ priceCalculator_.calculateShippingCost(session_,this)
			);
		}
	}

	/**
	* Get just the tax
	*/
	public double getTax()
		throws Exception {
		return(priceCalculator_.calculateTax(session_,this));
	}

	/**
	* Get just the ShippingCost
	* depending on Shipping Zone and Mode !
	*/
	public double getShippingCost()
		throws Exception {
		return(priceCalculator_.calculateShippingCost(session_,this));
	}

	/**
	* Get the discount
	*/
	public double getDiscount() throws Exception {
		return(priceCalculator_.calculateDiscount(session_,this));
	}

	/**
	* Get the discount code.
	*/
	public String getDiscountCode() {
		return(discountcode_);
	}

	/**
	* Set the discount code.
	*/
	public void setDiscountCode(String dcode) {
		discountcode_ = dcode;
	}

	/**
	* Get discount comment. 
	*/
	public String getComment() {
		try {
			// The key is "shop.discount.<code>.comment", or "shop.discount.comment" when no code
			// is set.
			return(session_.getShopConfiguration().get(
				"shop.discount."+(getDiscountCode() == null ? "" : getDiscountCode()+".")+"comment"
			));
		} catch (SQLException sqle) {
			return(null);
		}
	}

	/**
	* This method retrieves an attribute.
	*/
	public String get(String name) throws SQLException {

		try {

			// Names are matched case-insensitively. Unknown names fall through and return null.
			String nm = name.toUpperCase();

			// Total price of the orders and its items
			if (nm.equals("TOTALPRICE")) {
				return(Double.toString(getTotalPrice()));
			}

			// Base price of the orders and its items
			if (nm.equals("BASEPRICE")) {
				return(Double.toString(getBasePrice()));
			}

			// Discount
			if (nm.equals("DISCOUNT")) {
				return(Double.toString(getDiscount()));
			}

			// Subtotal of the orders and its items
			if (nm.equals("SUBTOTAL")) {
				return(Double.toString(subtotal_));
			}

			// Item index
			if (nm.equals("ITEMINDEX")) {
				return(Integer.toString(idx_));
			}

			// Item count
			if (nm.equals("ITEMCOUNT")) {
				return(Integer.toString(itcount_));
			}

			// Tax
			if (nm.equals("TAX")) {
				return(Double.toString(getTax()));
			}

			// Shipping cost
			if (nm.equals("SHIPPINGCOST")) {
				return(Double.toString(getShippingCost()));
			}

			// Tax zone
			if (nm.equals("TAXZONE")) {
				return(getTaxZone());
			}

			// Shipping Zone
			if (nm.equals("SHIPPINGZONE")) {
				return(getShippingZone());
			}

			// Shipping Mode
			if (nm.equals("SHIPPINGMODE")) {
				return(getShippingMode());
			}

			// Check if looking for an UserInfo
			if (nm.startsWith("UINFO.")) {
				// "UINFO." is 6 characters; "UINFO.gift" reads key "GIFT", matching the upper-case
				// keys stored by setUInfo.
				if (userinfo_ == null) return(null);
				String subname = nm.substring(6);
				return((String) userinfo_.get(subname.toUpperCase()));
			}

			// InternetSecure product string
			if (nm.equals("INTERNETSECUREPRODUCTS")) {
				return(getInternetSecurePString());
			}

			// Get the current discount comment
			if (nm.equals("COMMENT")) {
				return(getComment());
			}

		} catch (SQLException e) {
			logger.error("ESCart:get Exception during get Name :"+e);
			throw(e);
		} catch (Exception e) {
			logger.error("ESCart:get Exception during get Name (throw part) :"+e);
			// Non-SQL failures are rethrown as SQLException carrying only the message.
			throw(new SQLException(e.getMessage()));
		}

		// Not found (return null);
		return(null);
	}

	/**
	* A cart is not a transient object
	*/
	public boolean isTransient() {
		return(false);
	}

	/**
	* Save the cart model.
	* Return the saved cartid
	*/
	public String save() throws Exception {
		return(save(null));
	}

	/**
	* Save the cart model.
	* Return the saved cartid
	*/
	public String save(String cartId) throws Exception {

		// The layout is one header row (Ityp 'H') plus one row per item (Ityp 'I'). Reusing a cart
		// id deletes its old rows first, so a save replaces rather than appends. Values are passed
		// through sqlEncode because each statement is built as text.
		Enumeration en = content_.elements();

		// Get a new cartid
		if (cartId == null)
			cartId = ESStore.makeId(null,true);

		// Otherwise clear the old information
		else session_.updateDB(
				"DELETE FROM ECartSaver WHERE CartId='"
				+ session_.sqlEncode(cartId) + "'"
			);

		// Save the cart object
		session_.updateDB(
				"INSERT INTO ECartSaver(CartId,Item,Ityp) VALUES('"
				+ session_.sqlEncode(cartId) + "',"
				+ "'" + session_.sqlEncode(encodeHeader()) + "',"
				+ "'H'"
				+ ")"
			);

		// Save all the cart items
		while (en.hasMoreElements()) {
			
			ESCartItem it = (ESCartItem)(en.nextElement());

			session_.updateDB(
					"INSERT INTO ECartSaver(CartId,Item,Ityp) VALUES('"
					+ session_.sqlEncode(cartId) + "',"
					+ "'" + session_.sqlEncode(it.encode()) + "',"
					+ "'I'"
					+ ")"
				);
		}

		return(cartId);
	}

	/**
	* Restore a cart
	*/
	public void restore(String id) throws Exception {

		// The cart is emptied first, so a missing header row leaves an empty cart with fresh
		// defaults and a new order id.
		Connection c = null;
		try {

			// Empty the current cart
			empty();

			// Prepare sql
			c = session_.getConnection(null);

			// Get the cart object
			PreparedStatement st = c.prepareStatement(
				"SELECT * from ECartSaver WHERE CartId=? AND Ityp='H'"
			);
			st.setString(1, id);
			ResultSet rs = st.executeQuery();

			// Fetch first
			if (!rs.next()) {
				rs.close();
				st.close();
				return;
			}

			// Restore the header
			decodeHeader(rs.getString("Item"));
			rs.close();
			st.close();

			// Get all the cart items
			st = c.prepareStatement(
				"SELECT * from ECartSaver WHERE CartId=? AND Ityp='I'"
			);
			st.setString(1, id);
			rs = st.executeQuery();

			// Process each item of this cart
			while (rs.next())
				// Store this element in the object
				addItem(
					ESCartItem.decode(session_,rs.getString("Item"))
				);

			rs.close();
			st.close();

		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on every exit path, including the early return when no header row exists.
			session_.closeConnection(c,null);
		}
	}

	/**
	* Add (restore method) a cart item
	*/
	private String addItem(ESCartItem it) {

		// See if there exists a superior to this object
		String superior = it.getSuperiorId();
		// A nested item is linked only if its superior was already restored; otherwise it is
		// stored unlinked and, having no superior, counted as top-level.
		if (superior != null) {
			ESCartItem sup = (ESCartItem)content_.get(superior);
			if (sup != null) {
				it.setSuperior(sup);
				sup.addInferior(it);
			}
		}

		// Add only one object
		String itemid = it.getItemId();
		content_.putAfter(superior,itemid,it);

		// Update the quantity field
		// ONLY if the item is not nested
		if (it.getSuperior() == null) {
			// Restored top-level items add their full quantity, since they carry it from the saved
			// encoding.
			itcount_ += it.getQty();
		}

		return(itemid);
	}

	/**
	* This method produces the key that identifies an item in the cart
	*/
	private String getKey(String id,String superior,Hashtable ops) {

		// Build the parameterlist to sort the options
		ESParamList p = new ESParamList(ops);

		// Normal hkey encoding
		return(
			id + "_" +
			(superior == null ? "" : superior+"_") +
			p.uniqueEncode()
		);
	}

	/**
	* Encode the cart header information (everything but items)
	*/
	public String encodeHeader() {

		// The prefixes keep user info and configuration apart from the four fixed keys within one
		// encoded list.
		ESParamList lst = new ESParamList();

		// Save the taxzone
		lst.put("taxzone",taxzone_);

		// Save the shipping zone
		lst.put("shippingzone",shippingzone_);

		// Save the shipping mode
		lst.put("shippingmode",shippingmode_);

		// Save the discount code
		lst.put("discountcode",discountcode_);

		// Create entries for the userinfo_
		if (userinfo_ != null) {

			// Obtain the userinfo_ keys
			Enumeration en = userinfo_.keys();
			while (en.hasMoreElements()) {

				// Obtain this key
				String key = (String)(en.nextElement());

				// Store this key
				lst.put("userinfo_" + key, userinfo_.get(key));
			}
		}

		// Create entries for the config_
		if (config_ != null) {

			// Obtain the config_ keys
			Enumeration en = config_.keys();
			while (en.hasMoreElements()) {

				// Obtain this key
				String key = (String)(en.nextElement());

				// Store this key
				lst.put("config_" + key, config_.get(key));
			}
		}

		return(lst.textencode(null));
	}

	/**
	* Decode the cart header information (everything but items)
	*/
	public boolean decodeHeader(String enc)
		throws SQLException {

		// The prefixes "userinfo_" (9 characters) and "config_" (7 characters) are stripped when
		// rebuilding the maps. Both maps are replaced wholesale and stay null when the header has
		// no such entries.
		ESParamList lst = new ESParamList();

		// Decode the header
		lst.textdecode(enc,null);
		
		// Process the taxzone_ and shipping
		taxzone_ = (String)lst.get("taxzone");
		shippingzone_ = (String)lst.get("shippingzone");
		shippingmode_ = (String)lst.get("shippingmode");
		discountcode_ = (String)lst.get("discountcode");
		
		// Rebuild the userinfo_ from the header
		userinfo_ = null;

		// List through the parameters
		Enumeration en = lst.keys();
		while (en.hasMoreElements()) {

			// Obtain the element
			String key = (String)(en.nextElement());

			// Check if this is a userinfo_ entry
			if (key.startsWith("userinfo_")) {

				// Create the hashtable if there is something
				if (userinfo_ == null)
					userinfo_ = new Hashtable();

				// Add the entry without its prefix
				userinfo_.put(key.substring(9), lst.get(key));
			}
		}

		// Same thing for the config_ parameters
		config_ = null;

		// List through the parameters
		en = lst.keys();
		while (en.hasMoreElements()) {

			// Obtain the element
			String key = (String)(en.nextElement());

			// Check if this is a config_ entry
			if (key.startsWith("config_")) {

				// Create the hashtable if there is something
				if (config_ == null)
					config_ = new Hashtable();

				// Add the entry without its prefix
				config_.put(key.substring(7), lst.get(key));
			}
		}

		return(true);
	}

	/**
	* Getting rid of the content of the ESCart
	*/
	public void finalize() {

		// Set certain references to null value
		ordid_ = null;

		// Reset the userinfo_ parameters
		if (userinfo_ != null)
			userinfo_.clear();
		userinfo_ = null;

		// Reset the config_ parameters
		if (config_ != null)
			config_.clear();

		// Removing the ESCartItem instances
		if (content_ != null)
			content_.clear();
		content_ = null;
	}

	/**
	* Get the content of the cart.
	*/
	public Hashtable getContent() {
		return(content_.toHashtable());
	}
}
