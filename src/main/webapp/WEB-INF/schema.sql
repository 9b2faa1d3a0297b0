CREATE TABLE IF NOT EXISTS EProduct (
  ProdId VARCHAR(64) PRIMARY KEY,
  Name VARCHAR(255),
  Price DOUBLE
);
CREATE TABLE IF NOT EXISTS ECustOrder (
  OrdId VARCHAR(64) PRIMARY KEY,
  OrderTime BIGINT,
  TotalPrice DOUBLE,
  Tax DOUBLE,
  Discount DOUBLE,
  DiscountCode VARCHAR(64),
  ShippingCost DOUBLE,
  Status VARCHAR(16),
  PayStatus VARCHAR(16),
  CustId VARCHAR(64),
  AffId VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS EProdOrder (
  OrdId VARCHAR(64),
  ItemId VARCHAR(1024),
  Rank INT,
  Superior VARCHAR(1024),
  ProdId VARCHAR(64),
  Qty INT,
  Options VARCHAR(4000),
  Config VARCHAR(4000),
  Name VARCHAR(255),
  Price DOUBLE,
  DownloadAttempts INT
);
CREATE TABLE IF NOT EXISTS ECartSaver (
  CartId VARCHAR(64),
  Item VARCHAR(16000),
  Ityp CHAR(1)
);
