/*
 * Outer class with no members of its own besides the static nested CartlistBean, so rows are
 * created as ShopCartBean.CartlistBean without an outer instance.
 */
package com.beltevex.mylife.model;

/**
 * 购物车
 */
public class ShopCartBean {

    /**
     * 购物车的一行商品；isFirst 1 为店铺组的第一行、2 为同组后续行；total 为选中合计（由第一行携带）
     */
    public static class CartlistBean {
        /**
         * Rows sharing one shopId belong to the same shop group.
         */
        private int shopId;
        private String shopName;
        private String color;
        /**
         * A String; parse it before multiplying by count, e.g. "12.50" with count 2 gives 25.0.
         */
        private String price;
        private String defaultPic;
        private String productName;
        private int productId;
        /**
         * Quantity of this product in the cart; no lower bound is checked here.
         */
        private int count;
        /**
         * Stored only; whoever builds the row list decides when it is set.
         */
        private boolean last;
        /**
         * Any value other than 1 or 2 is stored as given, without checks.
         */
        private int isFirst;
        /**
         * The getter is named getIsSelect, not isSelect; the flag is false until set.
         */
        private boolean isSelect;
        /**
         * A double, so sums such as 0.1 + 0.2 come out as 0.30000000000000004; round it before
         * showing.
         */
        private double total;

        public int getShopId() {
            return shopId;
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDefaultPic() {
            return defaultPic;
        }

        public void setDefaultPic(String defaultPic) {
            this.defaultPic = defaultPic;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }

        public int getIsFirst() {
            return isFirst;
        }

        public void setIsFirst(int isFirst) {
            this.isFirst = isFirst;
        }

        public boolean getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public double getTotal() {
            return total;
        }

        public void setTotal(double total) {
            this.total = total;
        }
    }
}
