// Stand-in for the campusapp router's route type (not served by any registry).
package cn.campusapp.router.route;

public interface IRoute {
    void open();
}
