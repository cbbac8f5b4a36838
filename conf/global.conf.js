var database = {
    driverClassName: "org.h2.Driver",
    url: "jdbc:h2:mem:service",
    username: "sa",
    password: ""
};
